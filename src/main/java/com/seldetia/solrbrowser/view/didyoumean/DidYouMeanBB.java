package com.seldetia.solrbrowser.view.didyoumean;

import com.seldetia.solrbrowser.control.didyoumean.IDidYouMeanController;

import java.util.List;

/**
 * Backend Bean to provide methods for a view into didYouMean functionality
 */
public class DidYouMeanBB

{
    private IDidYouMeanController controller;
    private List<String> cache;

    /**
     * Getter for the controller
     * 
     * @return the current controller
     */
    public IDidYouMeanController getController()
    {
        return controller;
    }

    /**
     * Sets the current controller
     * @param controller new controller
     */
    public void setController(IDidYouMeanController controller)
    {
        this.controller = controller;
    }

    /**
     * 
     * @return The highest weighted DidYouMean suggestion if any
     */
    public String getDidYouMean()
    {
        // A null cache means the controller has not been asked yet; the first call to any of the
        // three getters fills it once for the lifetime of this bean.
        if(cache == null)
        {
            cache = controller.getDidYouMean();
        }
        
        // An empty list and a null answer are both reported as no suggestion.
        if(cache != null && !cache.isEmpty())
        {
            return cache.get(0);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 
     * @return A List Of DidYouMean suggestion, null if none provided
     */
    public List<String> getDidYouMeans()
    {
        // Shares the cache with the other getters, so the list returned is the same one they read
        // from.
        if(cache == null)
        {
            cache = controller.getDidYouMean();
        }
        
        if(cache != null && !cache.isEmpty())
        {
            return cache;
        }
        else
        {
            return null;
        }
    }

    /**
     * returns whether one or more didYouMean suggestion have been cached
     * @return true if suggestions exist, false otherwise
     */
    public boolean hasDidYouMean()
    {
        // The controller is still called only once when it returns null, because null is stored
        // and asked for again on the next call.
        if(cache == null)
        {
            cache = controller.getDidYouMean();
        }
        
        return (cache != null && !cache.isEmpty());
    }

}
