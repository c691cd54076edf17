/*
 * Reply of the logout, push-id update and alert-open calls: a message and a result code rc.
 */
package com.synolor.keyalert.model

data class CudRes(var msg: String?, var rc:Int = 0)
