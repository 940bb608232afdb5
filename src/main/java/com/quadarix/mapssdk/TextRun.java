/*
 * Holds a label with start and end offsets and a closed flag.
 */
package com.quadarix.mapssdk;

final class TextRun
{
    String label;
    int start;
    int end;
    boolean closed;

    TextRun(String txt)
    {
        label  = txt;
        end    = 0;
        start  = 0;
        closed = false;
    }
}
