package com.example.Tobaccoprinter;

/**
 * Delete callback; MyTemplatesFragment implements it and passes itself to its TemplateAdapter.
 */
public interface OnTemplateDeleteListener {
    /**
     * Called when a request to delete a template is initiated from an item in the list.
     * The Fragment implementing this should handle the confirmation and actual deletion.
     *
     * @param templateItem The item (containing file paths and name) to be deleted.
     */
    void onDeleteTemplateRequested(com.example.Tobaccoprinter.MyTemplatesFragment.TemplateItem templateItem);
}
