package com.application.xeropan.utils;

import android.util.Log;

import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports what the user does (app opened, settings or shop visited) to the server.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserActionManager {

    @Bean
    WebServerService webServerService;

    /**
     * Fire and forget: a failure is only logged.
     */
    public void sendUserAction(UserActionType type, int value) {
        webServerService.sendUserAction(type, value, new Callback<UserDTO>() {
            @Override
            public void success(UserDTO userDTO, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("USER ACTION FAIL", error.toString());
            }
        });
    }
}
