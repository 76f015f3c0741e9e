// Stand-in for the outside absgroup library, written from this program's callers: a text field in
// which at most noOfChars characters can be typed; setText is not cut.
package absgroup.swing;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class JABSStringTextField extends JABSTextField
{
    private int noOfChars = Integer.MAX_VALUE;
    private boolean settingText = false;

    public JABSStringTextField()
    {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
        {
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                throws BadLocationException
            {
                replace(fb, offset, 0, text, attr);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException
            {
                int newLength = fb.getDocument().getLength() - length + (text == null ? 0 : text.length());
                if (settingText || newLength <= noOfChars)
                {
                    fb.replace(offset, length, text, attrs);
                }
            }
        });
    }

    public void setNoOfChars(int noOfChars)
    {
        this.noOfChars = noOfChars;
    }

    public void setText(String text)
    {
        settingText = true;
        try
        {
            super.setText(text);
        }
        finally
        {
            settingText = false;
        }
    }
}
