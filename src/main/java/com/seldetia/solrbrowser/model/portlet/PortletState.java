package com.seldetia.solrbrowser.model.portlet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The PortletState stores the current state of a list of
 * {@link PortletContainer}. With that state object it is possible
 * to store the current configuration of PortletContainer and Portlets.
 * 
 *
 */
public class PortletState {
	
	/**
	 * LinkedHashMap keeps container order, so apply() visits containers in the order they were
	 * captured.
	 */
	private Map<String, List<String>> distribution = new LinkedHashMap<String, List<String>>();
	/**
	 * Keyed by portlet id alone, so duplicate ids across containers keep only the last expanded
	 * value.
	 */
	private Map<String, Boolean> expandedStates = new HashMap<String, Boolean>();
	
	public PortletState(List<PortletContainer> containers){
		// Snapshots ids, not Portlet objects, so later changes to the portlets do not alter this
		// state.
		for(PortletContainer container : containers){
			List<Portlet> proertletList = container.getPortlets();
				List<String> portletIds = getPortletIdList(proertletList);
				distribution.put(container.getId(), portletIds);
				
				for(Portlet portlet : proertletList){
					expandedStates.put(portlet.getId(), portlet.isExpanded());
				}
		}
	}
	
	/**
	 * Apply a given list of portletcontainers with the earlier
	 * stored configuration. It tries to emulate the stored state for
	 * this list of portletcontainers.
	 * 
	 * @param containers - A list of portletcontainers.
	 */
	public void apply(List<PortletContainer> containers){
		// Collected before any moves, so expanded values reach every portlet present on entry even
		// after reordering.
		List<Portlet> allDefaultPortlets = new LinkedList<Portlet>();
		for(PortletContainer c : containers){
			allDefaultPortlets.addAll(c.getPortlets());
		}
		
		int keyIndex = 0;
		
		Iterator<String> keyIt = distribution.keySet().iterator();
		while (keyIt.hasNext()) {
			PortletContainer target = null;
			String key = keyIt.next();
			
			target = findContainerById(containers, key);
			
			// Stored containers absent from the given list are skipped; new containers keep their
			// default order.
			if (target != null) {
				applyPortletOrder(target.getPortlets(), distribution.get(key), allDefaultPortlets, containers);
			} 
			
			keyIndex++;
		}
		
		//Copy expanded values
		for(Portlet p : allDefaultPortlets){
			if(expandedStates.containsKey(p.getId())){
				p.setExpanded(expandedStates.get(p.getId()));
			}
		}
	}
	
	/**
	 * Apply portlets in the correct order to the target List<Portlet> portlets.
	 * 
	 * @param portlets
	 * @param order
	 * @param allDefaults
	 * @param allContainers
	 */
	private void applyPortletOrder(List<Portlet> portlets, List<String> order, List<Portlet> allDefaults, Collection<PortletContainer> allContainers){
		int keyIndex = 0;
		Iterator<String> keyIt = order.iterator();
		// Ids from all containers; a stored id that exists nowhere now is simply skipped.
		List<String> allPortletIds = getPortletIdList(allDefaults);
		
		while (keyIt.hasNext()) {
			Portlet target = null;
			String key = keyIt.next();
			
			target = findPortletById(portlets, key);
			// A found portlet is removed and reinserted at keyIndex, so stored order wins over
			// current order.
			if (target != null) {
				//Portlet was korrekt
				moveToPos(portlets, portlets, target, keyIndex);
			} else {
				//Portlet is missing in the correct container,
				//try to find it in an other
				if (allPortletIds.contains(key)) {
					//We skip the else and try to add the correct portlet
					//from other container to this list
					for(PortletContainer container : allContainers){
						target = findPortletById(container.getPortlets(), key);
						if(target != null){
							/* Found our portlet, move to current portletlist */
							moveToPos(container.getPortlets(), portlets, target, keyIndex);
							/* break for loop because portlet is found
							 * -> Search next one
							 */
							break;
						}
					}
				}
			}
			// Advances even for skipped ids, so later portlets keep their stored index, clamped to
			// the list end.
			keyIndex++;
		}
		
	}
	
	/**
	 * Suche innerhalb einer Liste von Containern nach einem Container mit der ID id. 
	 * 
	 * @param list
	 * @param id
	 * @return Gefundener Container oder null
	 */
	private static PortletContainer findContainerById(List<PortletContainer> list, String id) {
		Optional<PortletContainer> result = list.stream().filter(c -> c.getId().equals(id)).findFirst();
		return result.orElse(null);
	}
	
	/**
	 * Suche innerhalb einer Liste von Portlets nach einem Portlet mit der ID id. 
	 * 
	 * @param list
	 * @param id
	 * @return Gefundenes Portlet oder null
	 */
	private static Portlet findPortletById(List<Portlet> list, String id) {
		Optional<Portlet> result = list.stream().filter(c -> c.getId().equals(id)).findFirst();
		return result.orElse(null);
	}
	
	/**
	 * Verschiebe Portlet o von List src nach target an Position i.
	 * 
	 * @param src
	 * @param target
	 * @param o Zu verschiebendes Objekt
	 * @param i Index 
	 */
	private static <T> void moveToPos(List<T> src, List<T> target, T o, int i){
		src.remove(o);
		// Clamps the index: with a 2-element target and i = 5 the item is appended at index 2.
		target.add(i > target.size() ? target.size() : i, o);
	}
	
	/**
	 * Erzeugt eine Liste an IDs aus einer Liste von Portlets.
	 * 
	 * @param portlets
	 * @return Liste an IDs
	 */
	private static List<String> getPortletIdList(List<Portlet> portlets){
		return portlets.stream().map(p -> p.getId()).collect(Collectors.toList());
	}
}
