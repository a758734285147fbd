/*
 * Routes a value by the constructor's type. Type 0 accepts a kotlin.Unit and does nothing. Type 1
 * takes a Batch and passes it to the UserCenter singleton's update. Any other type treats the
 * value as a Throwable and prints its stack trace. The three static instances cover these three
 * cases.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import com.google.gson.Gson;
import com.elbelix.themechange.changer.pay.usercenter.UserCenter;

import functions.ValueConsumer;

import kotlin.jvm.internal.Intrinsics;

import app.model.Batch;

public final class UserCenterConsumer implements ValueConsumer {
    public static final UserCenterConsumer ignoreInstance = new UserCenterConsumer(0);
    public static final UserCenterConsumer purchaseInstance = new UserCenterConsumer(1);
    public static final UserCenterConsumer traceInstance = new UserCenterConsumer(2);
    // selects which action accept performs
    public final int type;

    public UserCenterConsumer(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object obj) {
        switch (type) {
            case 0: {
                kotlin.Unit unit = (kotlin.Unit) obj;
                break;
            }
            case 1: {
                Batch it = (Batch) obj;
                if (it != null) {
                    String json = new Gson().toJson(it);
                    Intrinsics.checkNotNullExpressionValue(json, "gsonInstance().toJson(obj)");
                }
                UserCenter userCenter = UserCenter.INSTANCE;
                // A null Batch gets past the serialization guard above but fails this null check,
                // so update is never called with null.
                Intrinsics.checkNotNullExpressionValue(it, "it");
                userCenter.update(it);
                break;
            }
            default: {
                Throwable t = (Throwable) obj;
                t.printStackTrace();
                break;
            }
        }
    }
}
