/*
 * Adds newline and tab indentation to JsonBuilder output by tracking the nesting depth. Each begin
 * raises the depth, each end lowers it before writing the closing indent, and beforeValue puts
 * each value on its own line at the current depth.
 */
package image;

import json.JsonBuilder;

/**
 * An indenting JSON writer.
 */
public final class IndentingWriter extends JsonBuilder {

    private int depth;

    public IndentingWriter() {
        super(1024);
    }

    @Override
    public final JsonBuilder beginObject(String name) {
        super.beginObject(name);
        this.depth++;
        return this;
    }

    @Override
    public final JsonBuilder beginArray(String name) {
        super.beginArray(name);
        this.depth++;
        return this;
    }

    @Override
    public final JsonBuilder endObject() {
        this.depth--;
        // The closing line break is written only when the inherited hasContent flag is set. Depth
        // is lowered first so the bracket lines up with its opening level.
        if (hasContent) {
            writeIndent();
        }
        return super.endObject();
    }

    @Override
    public final JsonBuilder endArray() {
        this.depth--;
        if (hasContent) {
            writeIndent();
        }
        return super.endArray();
    }

    @Override
    protected final void beforeValue() {
        super.beforeValue();
        writeIndent();
    }

    /**
     * Writes a newline and then one tab per level; at depth 2 that is a newline followed by two
     * tabs.
     */
    private void writeIndent() {
        this.buffer.append('\n');
        for (int i = 0; i < this.depth; i++) {
            this.buffer.append('\t');
        }
    }

}
