/*
 * Checks that Util.isNumeric accepts decimal and exponent forms and refuses empty or alphabetic
 * text.
 */
package com.pelvazo.android.taa

import com.pelvazo.android.taa.helper.Util
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilTest {

    @Test
    fun isNumericTakesWhatParsesAsADouble() {
        assertTrue(Util.isNumeric("3.5"))
        assertTrue(Util.isNumeric("1e3"))
        assertFalse(Util.isNumeric(""))
        assertFalse(Util.isNumeric("abc"))
    }
}
