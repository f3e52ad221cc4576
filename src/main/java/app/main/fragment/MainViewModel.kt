package app.main.fragment

import lifecycle.scope.b0

/**
 * Open base so view models share one common superclass.
 */
open class MainViewModel : b0()
