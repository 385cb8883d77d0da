package ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid-based layout manager for arranging components in a matrix.
 * All columns of a row are filled before the next row is filled.
 *
 * <p>
 * The size of the grid is fixed at 4 rows by 2 columns. Components beyond
 * the capacity of the grid are ignored.
 *
 * <p>
 * Each cell of the grid holds a single component. Depending on the fill mode,
 * invisible components are skipped and the cells are stretched to fill the
 * container.
 */
public final class GridLayout implements LayoutManager 
{

   /**
    * Fill mode. Mode 0 lays out all components, any other mode skips
    * invisible ones. Modes 2 and 4 stretch the cells horizontally,
    * modes 3 and 4 stretch them vertically.
    */
   private int fillMode = 0;

   /** Configured maximum rows for this grid. */
   private final int maxRows = 4;

   /** Configured maximum columns for this grid. */
   private final int columns = 2;

   /**
    * Horizontal gap between columns.
    * Defaults to 4 points.
    */
   private int hGap = 4;

   /**
    * Vertical gap between rows.
    * Defaults to 4 points.
    */
   private int vGap = 4;

   /**
    * Constructor. The arguments are ignored; the grid always has 4 rows,
    * 2 columns and gaps of 4 points.
    */
   public GridLayout(int rows, int cols, int horizontalGap, int verticalGap)
   {

   }

   /**
    * Sets the fill mode of the layout.
    *
    * @param mode is the fill mode, see {@link #fillMode}.
    */
   public final void setFillMode(int mode)
   {
      this.fillMode = mode;
   }

   /**
    * Does nothing. Needed for interfacing only.
    */
   @Override
   public final void addLayoutComponent(String name, Component comp) { /* does nothing */ }

   /**
    * Does nothing. Needed for interfacing only.
    */
   @Override
   public final void removeLayoutComponent(Component comp) { /* does nothing */ }

   /**
    * Does not change the layout state. Just queries the container for the preferred dimension.
    *
    * @param container for which to calculate the preferred dimension.
    * @return preferred dimension based on the components in the container.
    * @see LayoutManager#preferredLayoutSize(Container)
    */
   @Override
   public final Dimension preferredLayoutSize(Container container)
   {
      return computeSize(container, true);
   }

   /**
    * Does not change the layout state. Just queries the container for the minimum dimension.
    *
    * @param container for which to calculate the minimum dimension.
    * @return minimum dimension based on the components in the container.
    * @see LayoutManager#minimumLayoutSize(Container)
    */
   @Override
   public final Dimension minimumLayoutSize(Container container)
   {
      return computeSize(container, false);
   }

   /**
    * Computes the minimum or the preferred size from the largest component
    * size and the number of filled rows and columns.
    *
    * @param container for which to calculate the dimension.
    * @param isPreferredSize when {@code true} the preferred size is calculated, otherwise the minimum size.
    * @return the calculated dimension
    */
   private Dimension computeSize(Container container, boolean isPreferredSize)
   {
      // The tree lock keeps the component list from changing during the computation.
      synchronized (container.getTreeLock())
      {
         final Insets insets = container.getInsets();
         // At most 8 components count. Later ones get no size and no bounds.
         final int max = Math.min(container.getComponentCount(), maxRows * columns);

         int rowCount = 0;
         int compCount = 0;
         int maxWidth = 0;
         int maxHeight = 0;
         int colCount = 0;
         int usedColumns = 0;

         for (int i = 0; i < max; i++)
         {
            final Component comp = container.getComponent(i);

            // A skipped component still takes its position by index, so rows break every two
            // indices, not every two visible components.
            if (fillMode == 0 || comp.isVisible())
            {
               final Dimension dim = isPreferredSize ? comp.getPreferredSize() : comp.getMinimumSize();

               if (maxWidth < dim.width)
               {
                  maxWidth = dim.width;
               }

               if (maxHeight < dim.height)
               {
                  maxHeight = dim.height;
               }

               compCount++;
            }

            colCount++;

            if (colCount >= columns || i == max - 1) // a full row, or the partly filled last one
            {
               if (compCount > usedColumns)
               {
                  usedColumns = compCount;
               }

               // A row whose components are all skipped takes no height.
               if (compCount > 0)
               {
                  rowCount++;
               }

               compCount = 0;
               colCount = 0;
            }
         }

         // Example: 3 visible components of 100 x 30 with 4-point gaps give usedColumns 2 and
         // rowCount 2, so 2*100+4 = 204 wide and 2*30+4 = 64 high.
         final int width = usedColumns * maxWidth + Math.max(usedColumns - 1, 0) * hGap;
         final int height = rowCount * maxHeight + Math.max(rowCount - 1, 0) * vGap;

         return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + height);
      }
   }

   /**
    * Arranges the components contained in the specified container.
    *
    * @param container is the panel to layout with this grid manager.
    * @see LayoutManager#layoutContainer(Container)
    */
   @Override
   public final void layoutContainer(Container container)
   {
      synchronized (container.getTreeLock())
      {
         final int max = Math.min(container.getComponentCount(), maxRows * columns);

         final int[] colCounts  = new int[maxRows];
         final Component[][] grid = new Component[maxRows][columns];

         int rowCount = 0;
         int colCount = 0;
         int rowIndex = 0;

         for (int i = 0; i < max; i++)
         {
            final Component comp = container.getComponent(i);

            if (fillMode == 0 || comp.isVisible())
            {
               // Visible components are packed to the left of the row their index belongs to.
               grid[rowIndex][colCounts[rowIndex]] = comp;
               colCounts[rowIndex]++;
            }

            colCount++;

            if (colCount >= columns || i == max - 1) // a full row, or the partly filled last one
            {
               if (colCounts[rowIndex] > 0)
               {
                  rowCount++;
               }

               colCount = 0;
               // rowIndex advances even for empty rows. Their count stays 0, and the placing loop
               // skips them.
               rowIndex++;
            }
         }

         // Nothing visible, so no bounds are set at all.
         if (rowCount == 0)
         {
            return;
         }

         final boolean useWidth = (fillMode == 2 || fillMode == 4);
         final boolean useHeight = (fillMode == 3 || fillMode == 4);

         final Insets insets = container.getInsets();
         final int maxWidth  = container.getWidth() - (insets.left + insets.right);
         final int maxHeight = container.getHeight() - (insets.top + insets.bottom);
         // Cells are sized as if all 2 columns and 4 rows were filled. Example: width 204 gives
         // (204-4)/2 = 100, height 132 gives (132-12)/4 = 30. Integer division leaves spare pixels
         // at the right and bottom.
         final int cellWidth  = (maxWidth - ((columns - 1) * hGap)) / columns;
         final int cellHeight = (maxHeight - ((maxRows - 1) * vGap)) / maxRows;

         int y = insets.top;
         int h = cellHeight;

         if (useHeight)
         {
            // Stretched rows share the height among the filled rows only. Example: 2 rows in 100
            // give (100-4)/2 = 48 each.
            h = (maxHeight - ((rowCount - 1) * vGap)) / rowCount;
         }
         else
         {
            // Otherwise the filled rows are centred. Example: 2 rows of 30 in 132 form a 64-high
            // block offset by (132-64)/2 = 34.
            y += (maxHeight - ((rowCount * (cellHeight + vGap)) - vGap)) / 2;
         }

         for (int i = 0; i < maxRows; i++)
         {
            final int rowcols;

            if ((rowcols = colCounts[i]) == 0)
            {
               continue;
            }

            int x = insets.left;
            int w = cellWidth;

            if (useWidth)
            {
               // A stretched row splits the width among its own cells, so a single cell gets the
               // full width.
               w = (maxWidth - ((rowcols - 1) * hGap)) / rowcols;
            }
            else
            {
               // An unstretched row is centred by its own cell count, so a lone component sits in
               // the middle.
               x += (maxWidth - ((rowcols * (cellWidth + hGap)) - hGap)) / 2;
            }

            for (int j = 0; j < rowcols; j++)
            {
               grid[i][j].setBounds(x, y, w, h);
               x += w + hGap;
            }

            y += h + vGap;
         }
      }
   }

}
