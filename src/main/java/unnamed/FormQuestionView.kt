package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A question asked inline in a screen: its form, its next button, and who gets the answer. */
class FormQuestionView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var answerCallback: (Answer) -> Unit = {}
}
