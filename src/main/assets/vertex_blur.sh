attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
uniform float translationY;
varying vec2 textureCoordinate;
varying vec2 blurStep;

void main()
{
    gl_Position = position + vec4(0.0, translationY, 0.0, 0.0);
    textureCoordinate = inputTextureCoordinate.xy;
    blurStep = vec2(texelWidthOffset, texelHeightOffset);
}
