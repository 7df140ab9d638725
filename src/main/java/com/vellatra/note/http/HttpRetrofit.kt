package com.vellatra.note.http

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object HttpRetrofit {

    /**
     * The server's address is the system property note.server, by default the banner server on
     * this machine.
     */
    fun getStringRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("note.server", "http://127.0.0.1:8866/"))
        .addConverterFactory(ScalarsConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
