package com.vellatra.note.http

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface HttpService {

    /**
     * Asks the server's path with params as the query and gives the reply body as text.
     */
    @GET("{path}")
    fun getDatas(@Path("path") path: String, @QueryMap params: Map<String, String>): Observable<String>
}
