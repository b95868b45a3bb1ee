/*
 * Wraps a signature pad and, when its value is requested, writes the drawn signature to a new JPEG
 * file under the app's files directory and returns that file's absolute path. An empty pad, or a
 * failure to write the file, yields null. Each getValue call on a non-empty pad creates a new file
 * with a random UUID name, so repeated submits leave several files behind.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.graphics.Bitmap;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public class Signature extends Component {
    private final View root;
    private final SignaturePad signaturePad;
    private final TextView errorTextView;

    public Signature(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        root = form.getInflater().inflate(R.layout.component_signature, null);
        signaturePad = root.findViewById(R.id.csig_pad);
        errorTextView = root.findViewById(R.id.csig_txt_error);
        // The error text starts hidden until showError is called.
        errorTextView.setVisibility(View.GONE);
    }
    @Override
    public View getView() {
        return root;
    }
    @Override
    public Object getValue() {
        if(signaturePad.isEmpty()) return null;
        else {
            File dir = new File(form.getAndroidContext().getFilesDir(), "signatures");
            // The result of mkdirs is ignored; if the directory is missing, opening the stream
            // throws and the method returns null.
            dir.mkdirs();
            File file = new File(dir, UUID.randomUUID() + ".jpg");
            try(FileOutputStream fos = new FileOutputStream(file)) {
                Bitmap bitmap = signaturePad.getSignatureBitmap();
                // Quality 90 on the 0 to 100 JPEG scale; try-with-resources closes the stream even
                // if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } catch (IOException e) {
                // An IOException from opening or closing the file gives the same null as an empty
                // pad.
                return null;
            }
            // The value is the path string (the context is copied as JSON).
            return file.getAbsolutePath();
        }
    }
    @Override
    protected void showError(Spanned error) {
        errorTextView.setText(error);
        errorTextView.setVisibility(View.VISIBLE);
    }
    @Override
    protected void hideError() {
        errorTextView.setVisibility(View.GONE);
    }
    @Override
    public boolean produceValue() {
        return true;
    }
}
