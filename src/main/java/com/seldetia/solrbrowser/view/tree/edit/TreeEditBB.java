package com.seldetia.solrbrowser.view.tree.edit;

import com.seldetia.solrbrowser.view.tree.TreeBB;

/**
 * Backing Bean to manage tree
 * 
 */
public class TreeEditBB extends TreeBB {

}
