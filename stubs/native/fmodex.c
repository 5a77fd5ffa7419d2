/* Stand-in for the FMOD Ex sound engine (libfmodex), which can't be had here: an empty library,
   so that GL2JNILib can load it. The game's Java side calls nothing in it. */
