package solmevia.comandaeletronica.common;

import java.io.Serializable;

/**
 * An item of a list of check boxes: its text and whether it is checked.
 */
public class CheckBoxItemBase implements Serializable {
    private String text = "";
    private boolean checked;

    public void setText(String text) {
        this.text = text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
