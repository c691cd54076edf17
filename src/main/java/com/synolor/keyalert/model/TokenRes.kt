/*
 * The shape ResponseInterceptor parses every reply into: a result code rc and an optional token.
 */
package com.synolor.keyalert.model

data class TokenRes(var rc: Int = 0, var token: String?)
