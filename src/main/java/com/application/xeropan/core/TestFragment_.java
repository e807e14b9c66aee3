/*
 * Concrete TestFragment with dependency setup. Before the base onCreate it fills test from the
 * arguments or the saved state, and sets the application and audio manager. It keeps the inflated
 * view for internalFindViewById and saves test under the key "test". FragmentBuilder_ puts a
 * TestDTO into the arguments under that same key and builds the fragment.
 */
package com.application.xeropan.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.models.tests.TestDTO;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestFragment_
    extends TestFragment
    implements HasViews {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this fragment's notifier current only while init_ runs, then puts the previous one
    // back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before the base onCreate, so test and the injected fields are set before the fragment
    // registers for bus events.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Arguments are read first. A saved-state bundle then overwrites test, so a recreated fragment
    // keeps the test it saved.
    injectFragmentArguments_();
    app = CodeYardApplication_.getInstance();
    audioManager = XAudioManager_.getInstance_(getActivity());
    restoreSavedInstanceState_(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Listeners are told about the view only once it exists and contentView_ is set.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  private View contentView_;

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      if (args_.containsKey("test")) {
        test = ((TestDTO) args_.getSerializable("test"));
      }
    }
  }

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same "test" key that restoreSavedInstanceState_ reads.
    outState.putSerializable("test", test);
  }

  public static final String TEST_ARG = "test";

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState!= null) {
      test = ((TestDTO) savedInstanceState.getSerializable("test"));
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, TestFragment> {

    @Override
    public TestFragment build() {
      // Each build creates a new instance that carries the arguments gathered so far.
      TestFragment_ fragment_ = new TestFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ test(TestDTO test) {
      // Stored under the key injectFragmentArguments_ looks for.
      args.putSerializable("test", test);
      return this;
    }

  }

}
