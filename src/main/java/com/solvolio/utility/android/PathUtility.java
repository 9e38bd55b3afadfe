package com.solvolio.utility.android;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class PathUtility {
    private enum BezierCommand {
        BEZIERCOMMAND_MOVE,
        BEZIERCOMMAND_LINE,
        BEZIERCOMMAND_CLOSE,
        BEZIERCOMMAND_CUBIC
    }
    /**
     * Converts an XAML Path's Data to an Path object.
     * In case of an exception being caught during the XAML parsing, the exception will be reported and
     * null is returned. It can be used by the user of this class to fallback to other behavior.
     *
     * @param pathText A string from the XAML Path Data attribute. Should not be empty.
     * @return Path object, or null if parsing failed.
     */
    public static android.graphics.Path tryCreatePathFromXAMLString(String pathText) {
        // Any parse failure, such as a malformed number or an M with no word after it, is reported
        // and yields null rather than a partial path.
        Path path = null;
        try {
            path = pathFromXAMLString(pathText);
        } catch (Exception e) {
            CrashUtility.reportCaughtException(e);
        }
        return path;
    }

    /**
     * Converts an XAML Path's Data (move, line, cubic and close commands) to a Path object.
     *
     * @param pathText A string from the XAML Path Data attribute.
     * @return Path object.
     */
    private static android.graphics.Path pathFromXAMLString(String pathText) {
        // Extract path commands and coordinates.
        ArrayList<BezierCommand> commands = new ArrayList<>();
        ArrayList<PointF[]> points = new ArrayList<>();

        // Lower-case commands are read as their upper-case forms, and an exponent 'e' becomes 'E',
        // which Float.parseFloat still accepts.
        pathText = pathText.toUpperCase(Locale.US);
        // Words must be separated by exactly one space; an empty word throws at charAt(0) below.
        String[] pathWords = pathText.split(" ");

        ArrayList<String> pathWordCollection = new ArrayList<>(Arrays.asList(pathWords));
        // The bound uses the list size because splitting a word grows the list during the loop.
        for (int i = 0; i < pathWordCollection.size(); i++) {
            String pathWord = pathWords[i];
            char firstChar = pathWord.charAt(0);
            // A command glued to its first coordinate is split in two: "M10,20" becomes "M" then
            // "10,20". pathWords is rebuilt so its indices match the list.
            if (pathWord.length() > 1 && firstChar >= 'A' && firstChar <= 'Z') {
                pathWordCollection.add(i + 1, pathWord.substring(1));
                pathWord = String.valueOf(firstChar);
                pathWordCollection.set(i, pathWord);
                pathWords = new String[pathWordCollection.size()];
                pathWords = pathWordCollection.toArray(pathWords);
            }

            // Only one point is taken after M; further coordinate words match no command and are
            // skipped.
            if (pathWord.equals("M")) {
                pathWord = pathWords[++i];
                commands.add(BezierCommand.BEZIERCOMMAND_MOVE);
                points.add(new PointF[] { pointFromString(pathWord) });
            } else if (pathWord.equals("L")) {
                i++;
                ArrayList<PointF> objCoords = new ArrayList<>();
                // The returned index is the last coordinate consumed, so the loop's increment
                // lands on the next command.
                i = extractPoints(pathWords, i, objCoords);
                PointF[] pathCoords = new PointF[objCoords.size()];
                pathCoords = objCoords.toArray(pathCoords);
                commands.add(BezierCommand.BEZIERCOMMAND_LINE);
                points.add(pathCoords);
            } else if (pathWord.equals("C")) {
                i++;
                ArrayList<PointF> objCoords = new ArrayList<>();
                i = extractPoints(pathWords, i, objCoords);
                // Trailing points that do not complete a triple are dropped: 7 points give 2
                // curves from the first 6.
                while (objCoords.size() % 3 != 0) {
                    objCoords.remove(objCoords.size() - 1);
                }

                commands.add(BezierCommand.BEZIERCOMMAND_CUBIC);
                points.add(objCoords.toArray(new PointF[objCoords.size()]));
            } else if (pathWord.equals("Z")) {
                commands.add(BezierCommand.BEZIERCOMMAND_CLOSE);
                // The null keeps points aligned with commands by index; close needs no points.
                points.add(null);
            }
        }

        android.graphics.Path path = new android.graphics.Path();

        for (int i = 0; i < commands.size(); i++) {
            PointF[] coordinates = points.get(i);
            switch (commands.get(i)) {
                case BEZIERCOMMAND_CLOSE:
                    path.close();
                    break;
                case BEZIERCOMMAND_LINE:
                    for (PointF coord : coordinates) {
                        path.lineTo(coord.x, coord.y);
                    }
                    break;
                case BEZIERCOMMAND_MOVE:
                    path.moveTo(coordinates[0].x, coordinates[0].y);
                    break;
                case BEZIERCOMMAND_CUBIC:
                    for (int j = 0; j < coordinates.length; j += 3) {
                        PointF x1 = coordinates[j];
                        PointF x2 = coordinates[j+1];
                        PointF x3 = coordinates[j+2];
                        path.cubicTo(x1.x, x1.y, x2.x, x2.y, x3.x, x3.y);
                    }
                    break;
            }
        }

        return path;
    }

    private static PointF pointFromString(String pathWord) {
        String[] coord = pathWord.split(",");

        // Any word without exactly one comma becomes the origin instead of failing: "5" and
        // "1,2,3" both give (0,0).
        if (coord.length != 2) {
            return new PointF();
        }

        return new PointF(Float.parseFloat(coord[0]), Float.parseFloat(coord[1]));
    }

    /**
     * Reads points starting at the given index until the next command word.
     * @return The index of the last word consumed as a point.
     */
    private static int extractPoints(String[] pathWords, int index, ArrayList<PointF> coordinates) {
        String pathWord;

        int i = index;
        for (; i < pathWords.length; i++) {
            pathWord = pathWords[i];
            // Q, S, T and A end a point list but draw nothing, since the main loop has no case for
            // them. An empty word here is not a command and becomes an origin point.
            if (pathWord.length() > 0 &&
                    (pathWord.charAt(0) == 'M' || pathWord.charAt(0) == 'L' || pathWord.charAt(0) == 'Z'
                            || pathWord.charAt(0) == 'C' || pathWord.charAt(0) == 'Q' || pathWord.charAt(0) == 'S'
                            || pathWord.charAt(0) == 'T' || pathWord.charAt(0) == 'A')) {
                // Stepping back lets the caller's increment revisit the command word.
                i--;
                break;
            } else {
                coordinates.add(pointFromString(pathWord));
            }
        }

        return i;
    }
}
