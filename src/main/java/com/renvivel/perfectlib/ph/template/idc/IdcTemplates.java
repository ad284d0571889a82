package com.renvivel.perfectlib.ph.template.idc;

/**
 * Make-up templates as the ID-system server carries them in JSON form.
 */
public final class IdcTemplates
{
    /**
     * The template an effect came from; an {@code EffectId} carries it along unread.
     */
    public static final class TemplateInfo
    {
    }

    /**
     * Only holds nested types and is never instantiated.
     */
    private IdcTemplates()
    {
    }
}
