package com.synolor.keyalert.model

/**
 * 移动端（ios/android）app版本下载信息
 */
data class Ios(var download: String?, var version: String?)
