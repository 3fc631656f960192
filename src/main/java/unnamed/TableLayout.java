/*
 * Lays out a table whose children are row containers and whose optional grid model is drawn above
 * or below it. measureAt measures every cell twice, derives per-column minimum, maximum and
 * declared widths, picks column widths for the space available, and adds one line of elements per
 * row. It then sets each cell's width and height. Cells spanning rows get empty filler boxes in
 * the later rows and stretch those rows when taller than them. paint relies on extraSize and
 * packedSize stored by measureAt, so measureAt must run first.
 */
package unnamed;

public class TableLayout extends BlockBox{

	private GridModel grid;
	public int margin, padding, placement;
	public int borderWidth;
	public int borderColor;
	/**
	 * Bit 1 draws rules between rows and bit 2 draws rules between columns; setFillMode maps
	 * "rows" to 1, "cols" to 2 and "all" to 3.
	 */
	private int fillFlags;
	/**
	 * Packed size from grid.measureAt, with the grid height in the upper 16 bits; 0 when the grid
	 * has no children.
	 */
	private int extraSize;

	public TableLayout() {
		grid = new GridModel();
		margin = 2;
		padding = 2;
		placement = 0;
		borderWidth = 0;
		borderColor = 0xCCCCCC;
		fillFlags = 3;
	}

	/**
	 * @param mode the fillMode to set
	 */
	public final void setFillMode(String mode) {
		// A null or unrecognised mode leaves the current rules unchanged.
		if (mode != null) {
			mode = mode.trim().toLowerCase();
			if (mode.equals("none"))
				fillFlags = 0;
			else if (mode.equals("rows"))
				fillFlags = 1;
			else if (mode.equals("cols"))
				fillFlags = 2;
			else if (mode.equals("all"))
				fillFlags = 3;
		}
	}

	public final GridModel getGrid() {
		return grid;
	}

	public final void applyPadding(TextArea cell) {
		cell.getStyles().putAllSides("padding", padding);
	}

	public final boolean breaksBefore() {
		return true;
	}

	public final boolean breaksAfter() {
		return true;
	}

	public final void addChild(Stylable row) {
		// Children that are not row containers are dropped without notice.
		if (!(row instanceof ItemContainer)) return;
		super.addChild(row);
	}

	/**
	 * Returns the height in the upper 16 bits and the width, capped at targetWidth, in the lower
	 * 16 bits.
	 */
	public final int measureAt(int targetWidth, FormatState pf) {

		// determine table border style
		BoxProperties border = getStyles();
		border.putNamedSidesInt("border", "width", borderWidth);
		border.putNamedSidesInt("border", "color", borderColor);
		border.putNamedSidesString("border", "style", "solid");

		Length w = null;
		int height = 0, horiSpace = 0;
		int declaredWidth = 0;
		EmptyInfo ei;
		TextArea child;
		FixedBox fb;

		// Paired with the restoreState at the end, which also undoes the border style applied
		// next.
		pf.saveState();
		beforeLayout(pf);
		if (border.size() > 0) pf.applyStyle(border);
		if ((w = getStyles().getLength("width", null)) != null) {
			declaredWidth = w.resolve(targetWidth);
		}
		Length h = getStyles().getLength("height", Length.ZERO);
		height = h.resolve(0);

		// horiSpace is the content width left after this box's horizontal insets.
		horiSpace = pf.wordSpacing = subtractHorizontalInsets(targetWidth);

		if (getChildren().size() > 0) {
			EmptyInfo[][] colInfos;
			ItemContainer row;
			int count = children.size();
			int cols = 0;
			for (int i = 0; i < children.size(); ++i) {
				// Rows with fewer columns leave trailing slots null.
				cols = Math.max(cols, ((ItemContainer)children.elementAt(i)).getColumnCount());
			}

			colInfos = new EmptyInfo[count][cols];

			pf.saveState();
			pf.wordSpacing = 10000;
			pf.lastSpaceUnset = true;

			boolean rowRules = (fillFlags & 1) > 0;
			boolean colRules = (fillFlags & 2) > 0;
			for (int r = 0; r < count; ++r) {
				row = (ItemContainer)children.elementAt(r);
				row.resetIndex();
				for(int c = 0; c < cols; ++c) {
					// Slots already filled by a span from an earlier row or column are skipped, so
					// the row's next cell goes into the next free slot.
					if (colInfos[r][c] == null && (child = row.nextItem()) != null) {
						// A span past the last row or column ends there.
						child.rowSpan = Math.min(child.rowSpan, count - r);
						child.colSpan = Math.min(child.colSpan, cols - c);
						BoxProperties cellBorder = child.getStyles();
						if (margin > 0) {
							// The first and third sides get a margin only in the first column and
							// the first row, so neighbouring cells do not double the gap.
							cellBorder.putSides("margin", c == 0 ? margin : 0, margin, r == 0 ? margin : 0, margin);
						}
						if (borderWidth > 0) {
							cellBorder.putNamedSidesInt("border", "color", borderColor);
							cellBorder.putNamedSidesString("border", "style", "solid");
							if (margin > 0) {
								cellBorder.putNamedSides("border", "width",
										colRules ? 1 : 0,
										colRules ? 1 : 0,
										rowRules ? 1 : 0,
										rowRules ? 1 : 0);
							} else {
								// Without margins, only cells after the first column or row get a
								// leading 1-pixel rule, so adjacent cells share one line.
								cellBorder.putNamedSides("border", "width",
										c > 0 && colRules? 1 : 0, 0, r > 0 && rowRules ? 1 : 0, 0);
							}
						}

						ei = new EmptyInfo();
						ei.cell = child;
						ei.cols = child.colSpan;
						// measure packs its result like measureAt; the low 16 bits are the
						// narrowest width the cell can take.
						ei.minW = child.measure(pf) & 0xFFFF;
						int maxW = child.measureAt(10000, pf);
						child.flush();

						// A negative unconstrained measurement falls back to the minimum width.
						ei.maxW = maxW < 0 ? ei.minW : maxW & 0xFFFF;

						// a declared cell width only counts if it does not exceed the maximum
						int defW;
						if (null != (w = child.getWidth()) && (defW = w.resolve(horiSpace)) <= ei.maxW) {
							ei.defW = Math.max(defW, ei.minW);
						}

						// Every spanned slot refers to the same info object, and the clamped spans
						// keep the indices inside the array.
						for (int i = 0; i < child.rowSpan; ++i) {
							for (int j = 0; j < child.colSpan; ++j) {
								colInfos[r + i][c + j] = ei;
							}
						}
					}
				}
			}

			// reset the packing sizes
			pf.restoreState();

			// Now calc the total space the table needs for all columns,
			// including the largest minimum and maximum pack widths
			// for each column.
			EmptyInfo[] columns = new EmptyInfo[cols];
			EmptyInfo item;
			for (int c = 0; c < cols; ++c) {
				columns[c] = item = new EmptyInfo();
				for (int r = 0; r < count; ++r) {
					ei = colInfos[r][c];
					if (ei == null)
						continue;
					// A spanning cell's widths are split evenly over its columns: minW 90 over 3
					// columns gives 30 each, with any remainder dropped.
					int min = ei.minW / ei.cols;
					int max = ei.maxW / ei.cols;
					int def = ei.defW / ei.cols;

					if (min > item.minW) {
						item.minW = min;
					}

					if (max > item.maxW) {
						item.maxW = max;
					}

					if (def > item.defW) {
						item.defW = def;
					}
				}

				if (item.defW > 0) {
					item.defW = Math.max(item.minW, item.defW);
				}
			}

			EmptyInfo total = new EmptyInfo();
			for (int i = 0; i < columns.length; ++i) {
				total.minW += columns[i].minW;
				total.maxW += columns[i].maxW;
				// Columns without a declared width count with their minimum width.
				total.defW += Math.max(columns[i].minW, columns[i].defW);
			}

			boolean packingValid = false;
			// Too narrow even for the minimum widths: every column takes its minimum and the table
			// may be wider than horiSpace.
			if (total.minW >= horiSpace) {
				packedSize = 0;
				for (int c = 0; c < cols; ++c) {
					item = columns[c];
					packedSize += (item.defW = item.minW);
				}
				packingValid = true;
				packedSize = addHorizontalInsets(packedSize);
			} else if (total.maxW <= horiSpace) {
				if (pf.lastSpaceUnset ||
						total.maxW >= declaredWidth) {
					for (int c = 0; c < cols; ++c) {
						item = columns[c];
						item.defW = item.maxW;
					}
					packedSize = addHorizontalInsets(total.maxW);
					packingValid = true;
				} else {
					// Widens to the declared width, capped at horiSpace, adding an equal share to
					// each column: 50 spare pixels over 3 columns gives 16 each, and the last
					// column also gets the 2 left over.
					total.defW = Math.min(declaredWidth, horiSpace);
					int available = total.defW - total.maxW;
					int itemSize = 0;
					int share = available / cols;
					for (int c = 0; c < cols; ++c) {
						item = columns[c];
						item.defW = item.maxW + share;
						itemSize += share;

						if (c == cols - 1) {
							int remaining = available - itemSize;
							if (remaining > 0) {
								item.defW += remaining;
							}
						}
					}

					packingValid = true;
					packedSize = addHorizontalInsets(total.defW);
				}
			} else if (total.minW < horiSpace &&
					total.maxW > horiSpace) {

				// whether the preferred widths still fit into the available space
				boolean aboveMin = total.defW < horiSpace;
				int available = horiSpace - (aboveMin ? total.defW : total.minW);
				int existing,
						totalGap = total.maxW - (aboveMin ? total.defW : total.minW);
				// Columns with a declared width keep it, so their remaining gap is taken out of
				// the total that the others share.
				if (aboveMin) {
					for (int j = 0; j < cols; ++j) {
						item = columns[j];
						if (0 < item.defW) {
							totalGap -= (item.maxW - item.defW);
						}
					}
				}
				int distributed = 0;
				int share;
				for (int c = 0; c < cols; ++c) {
					item = columns[c];
					if (!aboveMin || 0 >= item.defW) {
						// calc slack with larger gap to fill among larger col widths & minimum
						existing = item.maxW - item.minW;
						// Spare space goes in proportion to each column's gap between minimum and
						// maximum: 60 spare, total gap 120 and a gap of 40 give a share of 20. The
						// rounding remainder goes to the last column.
						share = existing * available / totalGap;

						item.defW = item.minW + share;
						distributed += share;

					}
					if (c == cols - 1) {
						int remaining = available - distributed;
						if (remaining > 0) {
							item.defW += remaining;
						}
					}
				}

				packingValid = true;
				packedSize = targetWidth;
			} else {
				packedSize = -4;
			}

			if (packingValid) {

				// One element line per row; line i matches row i.
				for (int i = 0; i < children.size(); ++i) {
					lines.addItem();
				}
				ElementBuffer eb;
				for (int i = 0; i < count; ++i) {
					eb = lines.getItem(i);
					for (int j = 0; j < cols; ++j) {

						if (null != (ei = colInfos[i][j])) {
							// Clearing the cell ensures a cell that fills several slots is placed
							// only once.
							if (ei.cell != null) {

								int pw = 0;
								for (int k = 0; k < ei.cell.colSpan; ++k) {
									pw += columns[j + k].defW;
								}

								ei.cell.setWidth(Length.of(pw));
								// grab the height value to paint, also set the cell size here
								pf.saveState();
								// Measuring at the final column width gives the cell's height,
								// which is split evenly over the rows it spans.
								int packedHeight = ei.cell.measureAt(pw, pf);
								pf.restoreState();
								eb.addElement(ei.cell, pw, (packedHeight >> 16) / ei.cell.rowSpan);
								// Zero-height filler boxes reserve the spanned columns in the
								// following rows.
								for (int k = 1; k < ei.cell.rowSpan; ++k) {
									fb = new FixedBox();
									fb.width = pw;
									fb.flags = 0;
									lines.getItem(i + k).addElement(fb, fb.width, 0);
								}

								ei.cell = null;
							}
						}
					}
				}

				// now that they are added to the line scheme,
				// adjust cells that span multiple rows
				for (int i = 0; i < children.size(); ++i) {
					row = (ItemContainer)children.elementAt(i);
					row.resetIndex();
					while (null != (child = row.nextItem())) {
						if (child.rowSpan <= 1) {
							continue;
						}

						int rowsHeight = 0;
						for (int j = 0; j < child.rowSpan; ++j) {
							rowsHeight += lines.getItem(i + j).maxHeight;
						}

						int cellHeight;
						if ((cellHeight = (child.getPackedSize() >> 16)) <= rowsHeight) {
							continue;
						}

						// Extra height is split evenly over the spanned rows, with the remainder
						// going to the last: height 100 over rows of 30 and 40 adds 15 to each,
						// giving 45 and 55.
						int avail = cellHeight - rowsHeight;
						int mean = avail / child.rowSpan;
						for (int j = 0; j < child.rowSpan; ++j) {
							avail -= mean;
							if (j == child.rowSpan - 1) {
								mean += avail;
							}
							eb = lines.getItem(i + j);
							eb.maxHeight += mean;
						}
					}
				}

				// set the computed row heights on the cells,
				// summing the rows of cells that span several
				for (int i = 0; i < children.size(); ++i) {
					row = (ItemContainer)children.elementAt(i);
					row.resetIndex();
					// Single-row cells take their row's height, while spanning cells take the sum
					// of the rows they cover.
					w = Length.of(lines.getItem(i).maxHeight);
					while (null != (child = row.nextItem())) {
						if (child.rowSpan > 1) {
							int pw = w.resolve(0);
							for (int j = 1; j < child.rowSpan; ++j) {
								pw += lines.getItem(i + j).maxHeight;
							}

							child.setHeight(Length.of(pw));
						} else {
							child.setHeight(w);
						}
					}
				}
			}
		}

		// now finish off:
		if (border.size() > 0) {
			pf.resetStyle(getStyles());
		}

		extraSize = 0;
		// The grid is measured at the full target width after the table, and its height is added
		// only to the returned value, not to packedSize.
		if (grid.getChildren().size() > 0) {
			grid.setWidth(Length.of(targetWidth));
			extraSize = grid.measureAt(targetWidth, pf);
		}
		height = Math.max(height, addVerticalInsets(lines.computeHeight(pf)));

		// When shrinking to fit, the width is at least targetWidth and the widest line, insets
		// included.
		if (pf.lastSpaceUnset) {
			packedSize = (height << 16) | Math.max(targetWidth, addHorizontalInsets(lines.maxWidth()));
		} else {
			packedSize = (height << 16) | packedSize;
		}
		afterLayout(pf);
		pf.restoreState();
		return ((height + (extraSize >> 16)) << 16) | Math.min(targetWidth, packedSize & 0xFFFF);
	}

	/**
	 * Placement 0 paints the grid first and shifts the table down by its height. Placement 1
	 * paints the grid below the table, using the table height kept in packedSize. Other
	 * placements, or no grid, paint the table alone.
	 */
	public final int paint(int space, StatefulFont pf) {
		int result = 0;
		int gridHeight = extraSize >> 16;
		if(extraSize > 0 &&
				placement == 0) {
			grid.paint(space, pf);
			pf.graphics.translate(0, gridHeight);
			result = super.paint(space, pf);
			pf.graphics.translate(0, -gridHeight);
		} else if(extraSize > 0 &&
				placement == 1) {
			result = super.paint(space, pf);
			gridHeight = packedSize >> 16;
			pf.graphics.translate(0, gridHeight);
			grid.paint(space, pf);
			pf.graphics.translate(0, -gridHeight);
		} else {
			result = super.paint(space, pf);
		}

		return Math.max(result, space);
	}
}
