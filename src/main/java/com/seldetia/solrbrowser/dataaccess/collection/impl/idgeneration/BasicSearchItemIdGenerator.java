/*
 * Identifies a search item by the SEARCH type string and the id SHIConvertUtil.getMD5Id derives
 * from the whole serialized item, so items that serialize the same get the same id.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl.idgeneration;

import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;

import java.io.IOException;
import java.util.List;

public class BasicSearchItemIdGenerator extends ABasicIdGenerator 
{
	@Override
	public List<String> getIdParameters(SHIListItem item) 
	{
		try
		{
			return List.of(
					ListItemType.SEARCH.get(),					
					SHIConvertUtil.getMD5Id(SHIProgrammingUtil.serialize(item))
					);
		}
		catch(IOException e) // serialization failed: no id parameters
		{
			
		}
		
		// Reached only when serialization throws IOException; the empty list makes generate return
		// an empty string.
		return List.of();
	}
}
