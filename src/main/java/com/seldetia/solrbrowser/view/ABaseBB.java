package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.SHIBase;

/**
 * Abstract inherit-base class for all BBs within the view application layer.
 * 
 * Inherit SHIBase, but some specific interfaces are possible.
 * 
 */
public abstract class ABaseBB extends SHIBase {

}
