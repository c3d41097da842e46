/*
 * Supplies a PassivCitationList; the implementation below lists indexed documents that link to the
 * current document.
 */
package com.seldetia.solrbrowser.control.passivcitation;

import com.seldetia.solrbrowser.model.passivcitation.PassivCitationList;

public interface IPassivCitationController {
	public PassivCitationList getPassivCitation();
}
