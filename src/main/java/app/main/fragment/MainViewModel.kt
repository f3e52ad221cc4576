/*
 * An open ViewModel with no members, for subclasses to extend.
 */
package app.main.fragment

import androidx.lifecycle.ViewModel

open class MainViewModel : ViewModel()
