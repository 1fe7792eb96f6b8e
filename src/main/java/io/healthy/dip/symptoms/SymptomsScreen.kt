package io.healthy.dip.symptoms

import io.healthy.dip.base.BaseSecuredActivity

/** Placeholder for the symptoms screen (SymptomsActivity.kt, not yet in the build); drop it once that file compiles. */
class SymptomsActivity : BaseSecuredActivity()
