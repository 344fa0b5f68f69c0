/*
 * Names the five kinds of source a PDF preview can load from.
 */
package com.lornedor.foundation.lowcode.view.documentpreview

enum class PdfValueType {
    RESOURCE,
    URL,
    BASE_64,
    FILE,
    URI;
}
