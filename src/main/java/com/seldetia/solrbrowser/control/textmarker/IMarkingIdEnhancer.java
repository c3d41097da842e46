package com.seldetia.solrbrowser.control.textmarker;

import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;

/**
 * An interface with the function enhance.
 * Used to extend the markingId.
 */
public interface IMarkingIdEnhancer {

    /**
     *  Basicly the markingId has to get delivered plus all information from SearchResult - YOU CAN EXTEND HERE.
     */
    String enhance(String markingId, TextmarkerInfo info);
}
