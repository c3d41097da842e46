package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.category.impl.CategoryAutosuggestController;
import com.seldetia.solrbrowser.model.IModelFacadeRead;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * savedCategories is kept across requests. Each save only adds or overwrites keys, and
 * updateFilters adds "fqs".
 */
public class CategoryAutosuggestBB {
   private Map<String, String> savedCategories = new HashMap<String, String>();
   private CategoryAutosuggestController categoryAutosuggestController;
   private IModelFacadeRead modelFacade;
   private static final ISHILogger LOGGER = ShiLoggerFactory
         .getLogger(CategoryAutosuggestBB.class);

   /**
    * Returns if the category popup is rendered or not
    * 
    * @return <code>true</code> if the popup is rendered, <code>false</code> if
    *         not
    */
   public boolean isRenderCategoryAutosuggest() {
      return categoryAutosuggestController.isRenderCategoryAutosuggest();
   }

   /**
    * Sets the bean state of the render state of the category popup
    * 
    * @param renderCategoryAutosuggest
    *        <code>true</code> if the popup shall be rendered and
    *        <code>false</code> if not
    */
   public void setRenderCategoryAutosuggest(
         final boolean renderCategoryAutosuggest) {
      final Map<String, String> params = FacesContext.getCurrentInstance()
            .getExternalContext().getRequestParameterMap();

      // The docId comes from the request that opens the popup. save() later reads it back from the
      // controller, so this must run first.
      categoryAutosuggestController.setDocId(params
            .get("docId"));
      categoryAutosuggestController
            .setRenderCategoryAutosuggest(renderCategoryAutosuggest);
   }

   /**
    * Returns a Map of all filled categories with a category and the filled in
    * term
    * 
    * @return {@link Map} with pairs of a category and the filled in term
    */
   public Map<String, String> getSavedCategories() {
      return savedCategories;
   }

   /**
    * Sets the Map of all filled categories with a category and the filled in
    * term
    * 
    * @param savedCategories
    *        Map with pairs of a category and the filled in term
    */
   public void setSavedCategories(final Map<String, String> savedCategories) {
      this.savedCategories = savedCategories;
   }

   /**
    * Returns a list of suggestions for the {@code <p:inputTextarea>}
    * 
    * @param categoryField
    *        prefix of the category's id of the {@code <p:inputTextarea>}
    *        component
    * @param prefix
    *        String, which will be completed by the search, can be an empty
    *        String
    * @return list of suggestions for completing the search term {@code prefix}
    *         in the category given by {@code categoryField}
    */
   public List<String> receiveSavedCategories(final String categoryField,
         final String prefix) {
      final List<String> savedCategories;
      savedCategories = categoryAutosuggestController.getSuggestions(
            categoryField, prefix);

      // Callers never get an empty list: a single empty string stands in. This adds to the
      // controller's list, which must therefore be mutable.
      if (savedCategories.isEmpty())
         savedCategories.add("");
      return savedCategories;
   }

   /**
    * Saves the entered terms of all configured category fields found in the
    * request parameters in their corresponding categories and hides the
    * category popup.
    */

   public void save() {
      final String docId = categoryAutosuggestController.getDocId();

      final Map<String, String> parameter = FacesContext.getCurrentInstance()
            .getExternalContext().getRequestParameterMap();
      // The configured field names are comma separated and trimmed, so "a, b" matches the request
      // parameters a and b.
      final String[] configuredParameters = modelFacade
            .getConfiguration()
            .getString(
                  "com.seldetia.solrbrowser.control.categoryautosuggest.fields")
            .split(",");

      for (int i = 0; i < configuredParameters.length; i++) {
         // Fields missing from this request keep whatever value was saved earlier.
         if (parameter.containsKey(configuredParameters[i].trim())) {
            savedCategories.put(configuredParameters[i].trim(),
                  parameter.get(configuredParameters[i].trim()));
         }
      }

      // The popup is hidden before saving, so it also closes when the save fails.
      categoryAutosuggestController.setRenderCategoryAutosuggest(false);

      LOGGER.info("Saving categories...");
      if (!savedCategories.isEmpty()) {
         for (final String key : savedCategories.keySet()) {
            LOGGER.info("Saved value with key " + key);
         }
         try {
            // A failed save is logged and swallowed; the caller is not told.
            categoryAutosuggestController.save(savedCategories, docId);
         } catch (final Exception e) {
            LOGGER.error("error saving document ", e);
            e.printStackTrace();
         }
      }

   }

   /**
    * pre-set or updates the filters for the category. <b>NOTE:</b> will be done
    * only on non-postback requests
    */
   public void updateFilters() {
      // Only the initial request copies the filter. On postbacks the stored value stays as it is.
      if (FacesContext.getCurrentInstance().isPostback())
         return;

      savedCategories.put("fqs", modelFacade.getParamModel().getParam("fqs"));
   }

   /**
    * Sets the {@link CategoryAutosuggestController categoryAutosuggestController}
    * .
    * 
    * @param categoryAutosuggestController
    *        new {@link CategoryAutosuggestController}
    */

   public void setCategoryAutosuggestController(
         CategoryAutosuggestController categoryAutosuggestController) {
      this.categoryAutosuggestController = categoryAutosuggestController;
   }

   /**
    * Sets a {@link IModelFacadeRead}.
    * 
    * @param modelFacade
    *        a {@link IModelFacadeRead}
    */
   public void setModelFacade(IModelFacadeRead modelFacade) {
      this.modelFacade = modelFacade;
   }

}
