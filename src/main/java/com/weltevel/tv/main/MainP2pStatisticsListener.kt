/*
 * Adds nothing to its base class; BaseMainActivity registers it with the P2P engine.
 */
package com.weltevel.tv.main

import com.weltevel.tv.main.view.OnP2pStatisticsListener

class MainP2pStatisticsListener internal constructor() : OnP2pStatisticsListener() {

}
