/*
 * Chooses the template for a list item from configuration and keeps the placeholder handlers wired
 * to one shared ListItemAttributeProvider. The template path is looked up by the item's alias
 * first and by its type field second. Whenever the provider or the handler list is set, the
 * provider is handed on, and the handler list is rearranged so that a DefaultPlaceholderHandler
 * sits at its end.
 */
package com.seldetia.solrbrowser.presenter.template;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.tree.ATemplateHandler;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.presenter.template.placeholder.DefaultPlaceholderHandler;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class ListItemTemplateHandler extends ATemplateHandler<SHIListItem> {

	private static final ISHILogger LOGGER = ShiLoggerFactory
			.getLogger(ListItemTemplateHandler.class);

	private ListItemAttributeProvider attributeProvider;
	/**
	 * Item field whose value is the second lookup key for the template path; "notesType" unless
	 * changed through setTypeField.
	 */
	private String typeField = "notesType";

	@Override
	protected Template getTemplate(SHIListItem item) {
		// A null item leaves the path empty, and that empty path is passed to getTemplate(String)
		// unchanged.
		String templatePath = "";

		if (item != null) {
			String alias = item.get("alias");

			templatePath = getConfiguration().getStringEntry(propertyPrefix,
					PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, alias);

			// If the alias lookup returns the same path as the lookup with empty prefix and empty
			// key, the alias gave no distinct entry and the value of the type field is tried
			// instead.
			if (getConfiguration().getStringEntry("",
					PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, "").equals(
					templatePath)) {
				templatePath = getConfiguration().getStringEntry(
						propertyPrefix,
						PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH,
						item.get(typeField));
			}
		}
		return getTemplate(templatePath);
	}

	/**
	 * Pushes the current provider into the rendered handler and into every placeholder handler; a
	 * null rendered handler and a null or empty list are skipped.
	 */
	private void updateAttributeProvider() {

		if (renderedHandler != null) {

			renderedHandler.setAttributeProvider(attributeProvider);
		}
		if (placeholderHandler != null && !placeholderHandler.isEmpty()) {

			for (IPlaceholderHandler<SHIListItem> placeholderHandler : placeholderHandler) {
				placeholderHandler.setAttributeProvider(attributeProvider);
			}
		}
	}

	public void setAttributeProvider(ListItemAttributeProvider attributeProvider) {
		this.attributeProvider = attributeProvider;

		updateAttributeProvider();
	}

	@Override
	public void setPlaceholderHandler(
			List<IPlaceholderHandler<SHIListItem>> placeholderHandler) {
		super.setPlaceholderHandler(placeholderHandler);

		// Check if default handler exists. If not -> add. If exists -> move to
		// the end of the list.
		Optional<IPlaceholderHandler<SHIListItem>> handler = this.placeholderHandler
				.stream().filter(isDefaultHandler()).findAny();

		// The new default handler takes the configuration, prefix and provider current at this
		// moment, so those should be set before the handler list.
		if (!handler.isPresent()) {
			DefaultPlaceholderHandler defaultHandler = new DefaultPlaceholderHandler();
			defaultHandler.setAttributeProvider(attributeProvider);
			defaultHandler.setConfig(getConfiguration());
			defaultHandler.setPropertyPrefix(getPropertyPrefix());

			this.placeholderHandler.add(defaultHandler);
		} else {
			IPlaceholderHandler<SHIListItem> defaultHandler = handler.get();

			// Removing and then re-adding moves the found default handler to the end of the list;
			// if several are present only one of them is moved.
			this.placeholderHandler.remove(defaultHandler);
			this.placeholderHandler.add(defaultHandler);
		}
	}

	private static final Predicate<IPlaceholderHandler<SHIListItem>> isDefaultHandler() {
		return handler -> handler instanceof DefaultPlaceholderHandler;
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}
}
