package za.co.sylario.netstar.safeandsound.view;

import android.content.Context;
import android.graphics.Canvas;

import com.library.linechartmodule.components.MarkerView;
import com.library.linechartmodule.data.Entry;
import com.library.linechartmodule.highlight.Highlight;

public class StarMarkerView extends MarkerView
{

    float mYMax;
    float mXMax;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param context
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public StarMarkerView(Context context, int layoutResource, float yMax, float xMax)
    {
        super(context, layoutResource);
        mYMax = yMax;
        mXMax = xMax;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY)
    {
        super.draw(canvas, mXMax, mYMax);
    }

    @Override
    public int getXOffset(float xpos)
    {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos)
    {
        return -getHeight() / 2;
    }
}
