/*
 * Three shared instances choose their behaviour by type. Type 0 prints a throwable's stack trace.
 * Type 1 prints it only when the throwable is non-null. Any other type treats the result as user
 * info: it is stored in UserCenter.userInfo, written as JSON to shared preferences under
 * userInfoKey, and reported to the analytics observer.
 */
package com.elbelix.themechange.changer.pay.billing.repository;

import android.content.SharedPreferences;

import app.model.ItemList;

import kotlin.jvm.internal.Intrinsics;

import com.elbelix.themechange.changer.pay.usercenter.UserCenter;

import analytics.Analytics;

import functions.BaseConnector;

import json.JsonHelper;

import java.util.Objects;

public final class StaticConsumer implements BaseConnector {
    public static final StaticConsumer PRINT_ERROR = new StaticConsumer(0);
    public static final StaticConsumer PRINT_ERROR_IF_PRESENT = new StaticConsumer(1);
    public static final StaticConsumer SAVE_USER_INFO = new StaticConsumer(2);
    public final int type;

    public StaticConsumer(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object result) {
        int type = this.type;
        // Type 0 has no null check, so a null result throws NullPointerException here, unlike type
        // 1.
        if (type == 0) {
            Throwable throwable = (Throwable) result;
            throwable.printStackTrace();
            return;
        }
        if (type != 1) {
            ItemList serverData = (ItemList) result;
            Objects.toString(serverData);
            // Null server data is ignored, so the user info already stored in memory and on disk
            // stays as it was.
            if (serverData != null) {
                UserCenter.userInfo = serverData;
                Object value = UserCenter.sharePreferencesDelegate.getValue();
                Intrinsics.checkNotNullExpressionValue(value, "<get-sharePreferences>(...)");
                ((SharedPreferences) value).edit().putString(UserCenter.userInfoKey, JsonHelper.toJSONString(serverData)).apply();
                Analytics.INSTANCE.getObserver().onUserInfoChanged(serverData);
                return;
            }
            return;
        }
        Throwable error = (Throwable) result;
        if (error != null) {
            error.printStackTrace();
        }
    }
}
