/*
 * Routes a row click from one of two adapters to that adapter's listener. The kind decides how
 * owner and payload are cast. The owner's listener field is read at click time, so a listener
 * assigned after the row was bound still receives the click.
 */
package com.example.Tobaccoprinter.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.model.ElementType;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;

/**
 * Small adapter click listener with explicit behavior kinds.
 */
public final class AdapterClickListener implements View.OnClickListener {

    public static final int KIND_ELEMENT_TYPE = 0;
    public static final int KIND_TEMPLATE_CARD = 2;

    public final int kind;
    public final Object owner;
    public final Object payload;

    public AdapterClickListener(RecyclerView.Adapter owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        // Only KIND_ELEMENT_TYPE is matched here, and every other kind, KIND_TEMPLATE_CARD
        // included, falls to the template branch. For those kinds owner must be a
        // TemplateCardAdapter and payload a TemplateManifestEntry, or the casts throw
        // ClassCastException.
        switch (kind) {
            case KIND_ELEMENT_TYPE -> {
                ElementTypeAdapter adapter = (ElementTypeAdapter) owner;
                ElementType elementType = (ElementType) payload;
                if (adapter.listener != null) {
                    adapter.listener.onElementTypeClick(elementType);
                }
            }
            default -> {
                TemplateCardAdapter adapter = (TemplateCardAdapter) owner;
                TemplateManifestEntry entry = (TemplateManifestEntry) payload;
                if (adapter.listener != null) {
                    adapter.listener.onTemplateClick(entry);
                }
            }
        }
    }
}
