/*
 * Holds one exercise as Gson reads it from a lesson's JSON, with getters only, so the app reads it
 * and never changes it. Java serialization of it needs every field type, ExpressionDTO and
 * AssetDTO included, to be Serializable as well, or writing fails at run time.
 */
package com.application.xeropan.models.tests;

import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.dto.ExpressionDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One exercise of a lesson: its type (1-18), the page it is on, its instruction key and help,
 * its options and media.
 */
public class TestDTO implements Serializable {
    private int id;
    private String title;
    private int testType;
    private int page;
    private String instruction;
    private String grammarHelper;
    /**
     * Both option lists start empty, so an exercise without options still returns a list; an
     * explicit JSON null in the answer makes them null.
     */
    private List<TestOptionsDTO> testOptions = new ArrayList<>();
    private List<TestGraphicalOptionsDTO> testGraphicalOptions = new ArrayList<>();
    private ExpressionDTO expression;
    private AssetDTO audio;
    private AssetDTO image;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTestType() {
        return testType;
    }

    public int getPage() {
        return page;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getGrammarHelper() {
        return grammarHelper;
    }

    public List<TestOptionsDTO> getTestOptions() {
        return testOptions;
    }

    public List<TestGraphicalOptionsDTO> getTestGraphicalOptions() {
        return testGraphicalOptions;
    }

    public ExpressionDTO getExpression() {
        return expression;
    }

    public AssetDTO getAudio() {
        return audio;
    }

    public AssetDTO getImage() {
        return image;
    }
}
