/*
 * Holds one export field with a label and description as an immutable value whose equality and
 * hash cover all three parts, so equal rows act as one in sets and map keys.
 */
package com.belvito.rcpricecheck.ui.screens;

import com.belvito.rcpricecheck.data.export.ExportField;

public final class FieldRow {
    public final ExportField field;
    public final String label;
    public final String desc;

    public FieldRow(ExportField field, String label, String desc) {
        this.field = field;
        this.label = label;
        this.desc = desc;
    }

    @Override
    public final boolean equals(Object o) {
        // The same object is equal at once; otherwise field must be the identical reference (==)
        // while label and desc are compared by content.
        if (this != o) {
            if (o instanceof FieldRow) {
                FieldRow row = (FieldRow) o;
                if (field == row.field && label.equals(row.label) && desc.equals(row.desc)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 chain over field, label and desc; a null label or desc
        // throws NullPointerException here and in equals.
        int result = field.hashCode() * 31;
        result = (label.hashCode() + result) * 31;
        return desc.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "FieldRow(field=" + field + ", label=" + label + ", desc=" + desc + ")";
    }
}
