/*
 * Concrete main screen that the splash flow opens; all its behavior is inherited from
 * BaseMainActivity.
 */
package com.weltevel.tv.main

class MainActivity : BaseMainActivity()
