/*
 * Declares an abstract class that adds nothing to the b0 it implements.
 */
package f.o

import j.a.b0

abstract class i_2 : b0
