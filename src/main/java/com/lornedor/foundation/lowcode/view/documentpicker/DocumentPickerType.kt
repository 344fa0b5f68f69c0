package com.lornedor.foundation.lowcode.view.documentpicker

/**
 * Document Picker Type, to define the type of Document picker to be used in the cell
 * @see CAMERA - To take the file from Camera
 * @see IMAGE - To take the document from internal storage
 * @see PDF - To take the PDF document from internal storage
 */
enum class DocumentPickerType {
    /**
     * These constants are separate from the 101 to 103 request codes that DocumentPickerManager
     * uses.
     */
    IMAGE,
    CAMERA,
    PDF
}
