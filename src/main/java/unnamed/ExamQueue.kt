package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * The exams the service works through, in turn, kept in exams.json so that a restart finds them.
 * Exams saved as active come back as pending ids until [restorePending] makes them active again.
 */
class ExamQueue(private val files: ExamFolderStore) {
    @JvmField val exams: MutableMap<String, ExamSession> = object : LinkedHashMap<String, ExamSession>() {
        override fun remove(key: String) = super.remove(key)?.also { left[key] = it }
    }

    /** The exams that left the queue while the app runs, for their error to be shown. */
    private val left = HashMap<String, ExamSession>()
    @JvmField val finishedIds: MutableList<String> = ArrayList()
    @JvmField val activeExams: MutableList<String> = ArrayList()
    @JvmField var pendingIds: MutableList<String>? = null
    private var index = 0

    init {
        (files.read(filename = FILE) as? JSONObject)?.let { saved ->
            saved.getJSONArray("exams").let { list ->
                (0 until list.length()).map { ExamJson.fromJson(list.getJSONObject(it)) }.forEach { exams[it.id] = it }
            }
            finishedIds += saved.getJSONArray("finishedIds").strings()
            pendingIds = saved.getJSONArray("activeExams").strings().filter { it in exams }.toMutableList()
        }
    }

    @Synchronized
    fun save() {
        files.write(JSONObject()
            .put("exams", JSONArray(exams.values.map { ExamJson.toJson(it) }))
            .put("finishedIds", JSONArray(finishedIds))
            .put("activeExams", JSONArray(activeExams + (pendingIds ?: emptyList()))), filename = FILE)
    }

    /** The exam, in the queue or gone from it since the app started. */
    fun find(id: String) = exams[id] ?: left[id]

    fun isEmpty() = activeExams.isEmpty()

    fun current(): ExamSession = exams.getValue(activeExams[index % activeExams.size])

    fun advance() {
        index = (index + 1) % activeExams.size
    }

    /** Adds the exam, or keeps its new state, and saves. */
    fun store(session: ExamSession) {
        exams[session.id] = session
        if (session.id !in activeExams) activeExams += session.id
        session.inQueue = true
        save()
    }

    fun removeExam(id: String) {
        exams.remove(id)
        activeExams.remove(id)
        if (id !in finishedIds) finishedIds += id
        if (activeExams.isNotEmpty()) index %= activeExams.size else index = 0
        save()
    }

    /** Marks the current exam as done; it leaves the queue the next time it comes round. */
    fun consumeCurrent() {
        current().consumed = true
        save()
    }

    fun restorePending() {
        pendingIds?.let { ids -> ids.filter { it !in activeExams }.forEach { id -> exams[id]?.let { store(it) } } }
        pendingIds = null
        save()
    }

    private fun JSONArray.strings() = (0 until length()).map { getString(it) }

    private companion object {
        const val FILE = "exams.json"
    }
}
