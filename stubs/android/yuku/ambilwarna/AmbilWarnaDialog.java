// Stand-in for the app's modified ambilwarna colour picker (yuku.ambilwarna): hue, saturation and value sliders for a background or text colour.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

public class AmbilWarnaDialog {

    private final AlertDialog dialog;
    private final float[] hsv = new float[3];

    /**
     * The public ambilwarna library picks hue on a touch strip and saturation and value on a touch
     * square; this stub uses three seek bars instead, so a moved value falls on a whole degree of
     * hue or a whole percent of saturation or value.
     */
    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        Color.colorToHSV(color, hsv);
        final View preview = new View(context);
        preview.setBackgroundColor(color);
        preview.setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        final RadioGroup target = new RadioGroup(context);
        target.setOrientation(RadioGroup.HORIZONTAL);
        String[] labels = {"背景", "文字"};
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i + 1);
            button.setText(labels[i]);
            target.addView(button);
        }
        target.check(1);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(preview);
        root.addView(target);
        // Hue runs 0..360; saturation and value 0..100 percent.
        int[] max = {360, 100, 100};
        for (int i = 0; i < 3; i++) {
            final int component = i;
            SeekBar bar = new SeekBar(context);
            bar.setMax(max[i]);
            bar.setProgress(Math.round(i == 0 ? hsv[0] : hsv[i] * 100));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    hsv[component] = component == 0 ? progress : progress / 100f;
                    preview.setBackgroundColor(Color.HSVToColor(hsv));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(bar);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmbilWarnaDialog.this, Color.HSVToColor(hsv), target.getCheckedRadioButtonId() - 1);
                    }
                })
                .setNeutralButton("默认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onReset(AmbilWarnaDialog.this);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * The public library's listener has only onCancel and a two-argument onOk without an index,
     * and no onReset.
     */
    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        /** The default colours are put back. */
        void onReset(AmbilWarnaDialog dialog);

        /** index 0: the colour is for the background; any other index: for the text. */
        void onOk(AmbilWarnaDialog dialog, int color, int index);
    }
}
