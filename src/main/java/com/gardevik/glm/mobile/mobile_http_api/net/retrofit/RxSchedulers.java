package com.gardevik.glm.mobile.mobile_http_api.net.retrofit;

import od.e_2;
import od.f_2;
import od.g_2;

import rd.a_2;

public class RxSchedulers {

    /**
     * 统一的线程调度转换，减少代码量
     */
    public static <T> g_2<T, T> io_main() {
        // Returns a new, stateless transformer on each call.
        return new g_2<T, T>() {

            @Override
            public f_2<T> apply(e_2<T> observable) {
                return observable.p(fe.a_2.b()).i(a_2.a());
            }

        };
    }
}
