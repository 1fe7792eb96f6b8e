package unnamed

/**
 * Asks for a doctor's note letter in debug builds; no repository sends it yet.
 */
class DoctorsNoteLetterForDebugRequest
