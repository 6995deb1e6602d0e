/*
 * Declares five callbacks: one takes a ModelProfile.Content, one returns it, three take nothing.
 */
package com.dravinor.animem2o.helpers;

import com.dravinor.animem2o.model.ModelProfile;

public interface OnFragmentInteractionListener
{
	void refresh_data(ModelProfile.Content content);
	ModelProfile.Content getData();
	void setDataLoadProgress();
	void setDoneLoadProgress();
	void setContentVisibility();
}
