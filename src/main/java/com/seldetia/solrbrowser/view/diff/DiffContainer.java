/*
 * Carries one side of a diff either as ready text or as a name and version. alreadyText records
 * which constructor was used, and DiffBB reads the text only when that flag is set.
 */
package com.seldetia.solrbrowser.view.diff;

public class DiffContainer
{

    private String name;
    private String version;
    private boolean alreadyText;
    private String text;

    public DiffContainer(String name, String version)
    {
        this.name = name;
        this.version = version;
        this.alreadyText = false;
    }

    public DiffContainer(String text)
    {
        this.alreadyText = true;
        this.text = text;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isAlreadyText()
    {
        return alreadyText;
    }

    public String getText()
    {
        return text;
    }
}
