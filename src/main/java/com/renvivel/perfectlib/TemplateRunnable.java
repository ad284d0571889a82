/*
 * Runnable that captures a MakeupTemplateParser.ParsedTemplate and a name, and passes both to
 * ContentPreloader.access$25000 only when run is called.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;

final class TemplateRunnable implements Runnable
{
    private final MakeupTemplateParser.ParsedTemplate template;
    private final String name;

    private TemplateRunnable(final MakeupTemplateParser.ParsedTemplate template, final String name)
    {
        this.template = template;
        this.name = name;
    }

    public static Runnable create(final MakeupTemplateParser.ParsedTemplate template, final String name)
    {
        return new TemplateRunnable(template, name);
    }

    @Override
    public void run()
    {
        // No preloader instance is involved; the work depends only on the template and name.
        ContentPreloader.access$25000(template, name);
    }
}
