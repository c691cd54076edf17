package com.synolor.keyalert.jpush

/** The app's in-process broadcasts between the push receiver, the network layer and MainActivity. */
typealias LocalBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager
