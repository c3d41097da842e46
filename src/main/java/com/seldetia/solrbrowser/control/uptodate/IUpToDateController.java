/*
 * Declares the single operation that yields the latest documents as a hit list.
 */
package com.seldetia.solrbrowser.control.uptodate;

import com.seldetia.solrbrowser.model.query.SHIHitItemList;

public interface IUpToDateController {

	SHIHitItemList getNewDocs();
}
