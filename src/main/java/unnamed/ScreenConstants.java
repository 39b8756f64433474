package unnamed;

// Reference screen width and height in pixels

public interface ScreenConstants
{
    final static public int[] screenSizes = {240, 320};
}
