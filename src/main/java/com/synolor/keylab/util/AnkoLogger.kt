package com.synolor.keylab.util

/**
 * The app's logger mix-in: BaseActivity and BaseFragment implement it, so their subclasses get
 * loggerTag and the org.jetbrains.anko logging calls such as error { }.
 */
interface AnkoLogger : org.jetbrains.anko.AnkoLogger
