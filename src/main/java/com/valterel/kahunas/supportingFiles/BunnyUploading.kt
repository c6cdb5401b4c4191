package com.valterel.kahunas.supportingFiles

/** One upload to the video host under way: its library, its position and how far it has gone. */
class BunnyUploading(var type: BunnyLibrary, var taskId: Int, var progress: Float)
