package com.obletec.bplusc.view;

/** Starts the loading frames once the view is attached (an AnimationDrawable needs a window). */
class StartAnimationTask implements Runnable
{
    final LoadingHintView owner;

    StartAnimationTask(LoadingHintView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // Nothing starts when the view has no frame drawable.
        if (owner.animationDrawable != null)
        {
            owner.animationDrawable.start();
        }
    }
}
