package unnamed

import io.healthy.dip.dob.DobRepository

/** The date-of-birth check's logic; its coroutine (DobVerificationCoroutine) submits the date through [dobRepository]. */
class DobValidationViewModelImpl(val dobRepository: DobRepository)
