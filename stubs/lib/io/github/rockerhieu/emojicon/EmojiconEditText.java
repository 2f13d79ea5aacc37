// Stand-in for the emojicon library (io.github.rockerhieu.emojicon): an EditText holding emoji as plain Unicode text.
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
