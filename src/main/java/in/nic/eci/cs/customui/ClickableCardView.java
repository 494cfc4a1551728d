/*
 * A card view that shows its own tag text in an "Info" dialog when it is tapped. Only the two
 * constructors that take attributes register the click listener. A card built in code with the
 * context-only constructor does nothing on tap unless a listener is set.
 */
package in.nic.eci.cs.customui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

public class ClickableCardView extends CardView implements View.OnClickListener {
    public ClickableCardView(@NonNull Context context) {
        super(context);
    }

    public ClickableCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public ClickableCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Info");
        // The tag must be set before any tap, since toString is called on it without a null check.
        builder.setMessage(view.getTag().toString());
        builder.setPositiveButton("Ok", null);
        builder.show();
    }
}
