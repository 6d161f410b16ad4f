package com.pelvazo.android.taa.views

/**
 * The same screen as CheckStudentActivity, for the direction "absent".
 */
class LogAbsenceActivity : CheckStudentActivity()
